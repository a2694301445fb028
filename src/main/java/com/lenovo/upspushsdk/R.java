package com.lenovo.upspushsdk;

public final class R {

	private R() {

	}

	public static final class drawable {

		private drawable() {

		}

		public static final int ic_launcher = 2131231691;

	}

	public static final class string {

		private string() {

		}

		public static final int app_name = 2132017247;

	}

	public static final class style {

		private style() {

		}

		public static final int AppBaseTheme = 2132082716;

		public static final int AppTheme = 2132082717;

	}

}
