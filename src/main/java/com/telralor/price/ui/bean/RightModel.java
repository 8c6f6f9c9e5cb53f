/*
 * Parcelable stamp row with eleven string fields, written and read as one string array.
 */
package com.telralor.price.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stamp row of the encyclopedia and catalogue lists; lists of it travel in intent extras.
 */
public class RightModel implements Parcelable {
	public String stampId = "";
	public String title = "";
	public String image = "";
	public String imageUrl = "";
	public String price = "";
	public String faresAmount = "";
	public String publishDate = "";
	public String commentQty = "";
	public String likeQty = "";
	public String readQty = "";
	public String shareQty = "";

	@Override
	public int describeContents() {
		// 0 because the parcel carries only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The array order is the wire format. createFromParcel reads by index, so adding or moving
		// a field means changing both methods in step.
		out.writeStringArray(new String[]{stampId, title, image, imageUrl, price, faresAmount, publishDate, commentQty, likeQty, readQty, shareQty});
	}

	public static final Creator<RightModel> CREATOR = new Creator<RightModel>() {
		@Override
		public RightModel createFromParcel(Parcel in) {
			// Indices 0 to 10 must match the write order above. A parcel written with fewer
			// entries would throw on the missing indices.
			String[] v = in.createStringArray();
			RightModel m = new RightModel();
			m.stampId = v[0]; m.title = v[1]; m.image = v[2]; m.imageUrl = v[3]; m.price = v[4]; m.faresAmount = v[5];
			m.publishDate = v[6]; m.commentQty = v[7]; m.likeQty = v[8]; m.readQty = v[9]; m.shareQty = v[10];
			return m;
		}

		@Override
		public RightModel[] newArray(int size) {
			return new RightModel[size];
		}
	};
}
