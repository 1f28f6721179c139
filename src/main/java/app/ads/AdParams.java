/*
 * Holds ad type, size and declare JSON, which request constructors copy from.
 */
package app.ads;

public class AdParams {

    public int adType;

    public int width;
    public int height;

    public String declareJson;

}
