package pl.weldevo.netigenapi;

/**
 * Stand-in for the ad and consent SDK's config builder, which is not rebuilt here: its switches
 * change nothing.
 */
public class g {

    public g a(boolean value) {
        return this;
    }

    public g b(boolean value) {
        return this;
    }
}
