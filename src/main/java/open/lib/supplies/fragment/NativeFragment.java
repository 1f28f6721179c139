package open.lib.supplies.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ads.AdData;
import open.lib.supplies.R;
import open.lib.supplies.bean.ADInfo;
import util.DLog;
import util.ImageLoader;

/**
 * Shows the Billboard's native ad: reports it shown, and a click opens its page.
 */
public class NativeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_ads_native, container, false);
        // billboard must be set and must return ad data with an ad before the view is created.
        final AdData adData = billboard.getAdData();
        final ADInfo.AD ad = adData.getAd();
        ((TextView) view.findViewById(R.id.ads_native_title)).setText(ad.title);
        ((TextView) view.findViewById(R.id.ads_native_desc)).setText(ad.desc);
        if (ad.icon != null) {
            showImage(ad.icon.url, (ImageView) view.findViewById(R.id.ads_native_icon));
        }
        // Only the first screenshot is used, as the cover.
        if (ad.screenshots != null && ad.screenshots.size() > 0) {
            showImage(ad.screenshots.get(0).url, (ImageView) view.findViewById(R.id.ads_native_cover));
        }
        view.findViewById(R.id.ads_native_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adData.reportClick(v.getContext());
                // ad_url must be non-null, because Uri.parse throws on null. NEW_TASK lets the
                // view's context start the activity even when that context is not an activity.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.ad_url));
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(it);
            }
        });
        // Show and load are reported on every view creation, so recreating the view reports them
        // again.
        adData.reportShow(inflater.getContext());
        adData.reportLoad(inflater.getContext());
        return view;
    }

    private void showImage(String url, final ImageView imageView) {
        // A null url leaves the ImageView with whatever the layout gives it.
        if (url == null) {
            return;
        }
        ImageLoader.loadImage(url, new ImageLoader.ImageCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(Bitmap bitmap, String url) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onError() {
                DLog.error("Can't load image");
            }
        });
    }
}
