/*
 * Receives an update check's outcome: a new-version result with details, or a failure.
 */
package cn.beltefen.updatecheck;

public interface ICheckVersionCallback {
	public void onCheckSuccess(boolean hasNewVersion, UpdateChecker.VersionInfo versionInfo);

	public void onCheckFail();
}
