/*
 * Stand-in for the macOS-only com.apple.eawt.Application, which no Java 17 runtime has. It holds
 * only the members DSCServiceUI.setDockIcon calls and does their work through java.awt.Taskbar and
 * java.awt.Desktop where the platform supports them.
 */
package com.apple.eawt;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.Taskbar;

public class Application {

	private static final Application APPLICATION = new Application();

	public static Application getApplication() {
		return APPLICATION;
	}

	public void setDockIconImage(Image image) {
		if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE)) {
			Taskbar.getTaskbar().setIconImage(image);
		}
	}

	public void requestForeground(boolean allWindows) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_REQUEST_FOREGROUND)) {
			Desktop.getDesktop().requestForeground(allWindows);
		}
	}

	public void requestUserAttention(boolean critical) {
		if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.USER_ATTENTION)) {
			Taskbar.getTaskbar().requestUserAttention(true, critical);
		}
	}
}
