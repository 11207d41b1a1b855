package jp.com.ixteto;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
