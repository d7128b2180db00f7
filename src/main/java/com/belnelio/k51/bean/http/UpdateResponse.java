package com.belnelio.k51.bean.http;

/**
 * The update check's answer: updateType "0" forces the update, "1" offers it.
 */
public class UpdateResponse extends HttpBaseResponse {

	private Update data;

	public Update getData() {
		return data;
	}

	public static class Update {
		private String updateType;
		private String updateMessage;
		private String updateUrl;

		public String getUpdateType() {
			return updateType;
		}

		public String getUpdateMessage() {
			return updateMessage;
		}

		public String getUpdateUrl() {
			return updateUrl;
		}
	}
}
