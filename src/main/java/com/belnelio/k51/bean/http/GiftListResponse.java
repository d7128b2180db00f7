package com.belnelio.k51.bean.http;

import java.util.ArrayList;

/**
 * The gift list of the live room: one group per page of the gift panel.
 */
public class GiftListResponse extends HttpBaseResponse {

	private ArrayList<Group> data;

	public ArrayList<Group> getData() {
		return data;
	}

	public static class Group {
		private ArrayList<Gift> group;

		public ArrayList<Gift> getGroup() {
			return group;
		}
	}

	public static class Gift {
		private int id;
		private int price;
		private String image;

		public int getId() {
			return id;
		}

		public int getPrice() {
			return price;
		}

		public String getImage() {
			return image;
		}
	}
}
