package ads;

import java.util.List;

public interface AdListener {
    /**
     * 无广告数据
     */
    void onNoData();

    /**
     * 远程请求广告有广告数据
     */
    void onHaveData(int adCount, List<AdData> adDataList);
}
