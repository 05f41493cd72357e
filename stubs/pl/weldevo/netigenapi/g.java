package pl.weldevo.netigenapi;

/**
 * Stand-in for the ad and consent SDK's config builder: it keeps its two switches and nothing
 * reads them.
 */
public class g {
    private boolean a;
    private boolean b;

    public g a(boolean value) {
        a = value;
        return this;
    }

    public g b(boolean value) {
        b = value;
        return this;
    }
}
