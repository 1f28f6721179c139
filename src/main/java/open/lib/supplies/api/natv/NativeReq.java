package open.lib.supplies.api.natv;

/**
 * What a native request asks for: how many ads, and which assets are required
 * (the others are only preferred).
 */
public class NativeReq {
    public int adCount;
    public boolean haveIcon;
    public boolean haveBackground;
    public boolean haveTitle;
    public boolean haveDescription;
    public boolean haveRank;

    /**
     * The size and length limits can be set only by subclasses or this package, while the have
     * flags are public.
     */
    protected String iconSize;
    protected String backgroundSize;
    protected int titleLength;
    protected int descLength;

    public String getIconSize() {
        return iconSize;
    }

    public String getBackgroundSize() {
        return backgroundSize;
    }

    public int getTitleLength() {
        return titleLength;
    }

    public int getDescLength() {
        return descLength;
    }
}
