package tw.soldevel.andgw.dgc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
