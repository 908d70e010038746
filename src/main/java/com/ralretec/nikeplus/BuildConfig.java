package com.ralretec.nikeplus;

/**
 * Build-time settings. Stage is a non-Release phase: its hosts are the stage ones, whose TLS the
 * app accepts without a public certificate, so the local stand-in servers can serve it.
 */
public final class BuildConfig {
	public static final DeployPhase DEPLOY_PHASE = DeployPhase.Stage;
}
