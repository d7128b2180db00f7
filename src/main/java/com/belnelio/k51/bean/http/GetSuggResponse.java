package com.belnelio.k51.bean.http;

import java.util.List;

/**
 * One page of the feedback thread.
 */
public class GetSuggResponse extends HttpBaseResponse {

	private boolean next_page;
	private List<SuggestInfo> data;

	public boolean isNext_page() {
		return next_page;
	}

	public List<SuggestInfo> getData() {
		return data;
	}

	public static class SuggestInfo {
		private String id;
		private String fuid;
		private String content;
		private String timeline;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getFuid() {
			return fuid;
		}

		public void setFuid(String fuid) {
			this.fuid = fuid;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getTimeline() {
			return timeline;
		}

		public void setTimeline(String timeline) {
			this.timeline = timeline;
		}
	}
}
