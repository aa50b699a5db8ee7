/*
 * Carries one issue in three forms: JSON fields bound by the Gson SerializedName keys, a Parcel
 * for passing between Android components, and the issue table row written by IssueCacheProvider.
 * The transient fields free, downloadEntry, addedToCart and mHeldView hold per-screen state and
 * are skipped by Gson; of them only addedToCart is parcelled. getDatePublished formats a server
 * timestamp once and caches it in dateStr. adjustList walks a fetched list, caching purchased
 * issues with their publication and marking the rest with cart status.
 */
package com.selnenia.cedarkiosk.data.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.selnenia.cedarkiosk.data.cache.CartCacheProvider;
import com.selnenia.cedarkiosk.data.cache.DownloadCacheProvider;
import com.selnenia.cedarkiosk.data.cache.DownloadEntry;
import com.selnenia.cedarkiosk.data.cache.IssueCacheProvider;
import com.selnenia.cedarkiosk.data.cache.PublicationCacheProvider;
import com.selnenia.cedarkiosk.handlers.DownloadsHandler;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Issue implements Parcelable {

	// Attributes
	// -------------------------------------------------------------------------------------
	@SerializedName("Identity")
	private long id;

	@SerializedName("IssueName")
	private String name;

	@SerializedName("IssueNumber")
	private String number;

	@SerializedName("IssueImage")
	private String image;

	@SerializedName("IssueLink")
	private String link;

	@SerializedName("IssueDesc")
	private String desc;

	@SerializedName("DatePublished")
	private String datePublished;

	/**
	 * Holds the formatted date once getDatePublished has computed it; having no annotation, Gson
	 * fills it only from a JSON key named dateStr.
	 */
	private String dateStr;

	/**
	 * Integer rather than int, so a missing JSON value stays null, which isPurchased treats as not
	 * purchased.
	 */
	@SerializedName("Purchased")
	private Integer purchased;

	private transient boolean free;
	private transient DownloadEntry downloadEntry;
	private transient boolean addedToCart;
	private transient View mHeldView;

	// Constructors
	// -------------------------------------------------------------------------------------
	public Issue() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; free, downloadEntry and
	 * mHeldView are not in the parcel and come back false or null.
	 */
	protected Issue(Parcel in) {
		id = in.readLong();
		name = in.readString();
		number = in.readString();
		image = in.readString();
		link = in.readString();
		desc = in.readString();
		datePublished = in.readString();
		dateStr = in.readString();
		// A leading byte of 0 marks a null purchased; any other byte means an int follows.
		purchased = in.readByte() == 0x00 ? null : in.readInt();
		addedToCart = in.readByte() != 0x00;
	}

	// Accessors
	// ---------------------------------------------------------------------------------------
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDatePublished() {
		// A cached result wins, so once dateStr is set a later setDatePublished call no longer
		// changes what this returns.
		if (dateStr != null && !dateStr.isEmpty()) {
			return dateStr;
		}

		if (datePublished == null || !datePublished.startsWith("/Date(")) {
			return datePublished;
		}

		try {
			// Only the server's form is read: all non-digits are stripped and the rest is read as
			// epoch milliseconds, for example "/Date(1400000000000)/" becomes 1400000000000. A date
			// that is already formatted, as the caches store it, is returned above as it is.
			Date date = new Date(Long.parseLong(datePublished.replaceAll(
					"\\D+", "")));
			// Uses the device's default locale and time zone, so the same timestamp can show a
			// different month name or day on another device.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
			dateStr = sdf.format(date);
			return dateStr;
		} catch (Exception ex) {
			// not a timestamp, the raw value is returned below
		}
		return datePublished;
	}

	public void setDatePublished(String datePublished) {
		this.datePublished = datePublished;
	}

	public boolean isPurchased() {
		// Any non-zero value counts as purchased, for example 1 or 2; null and 0 do not.
		return purchased != null && purchased != 0;
	}

	public void setPurchased(Integer purchased) {
		this.purchased = purchased;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public boolean isFree() {
		return free;
	}

	public DownloadEntry getDownloadEntry() {
		return downloadEntry;
	}

	public void setDownloadEntry(DownloadEntry downloadEntry) {
		this.downloadEntry = downloadEntry;
	}

	public boolean isAddedToCart() {
		return addedToCart;
	}

	public void setAddedToCart(boolean addedToCart) {
		this.addedToCart = addedToCart;
	}

	public void setHeldView(View view) {
		mHeldView = view;
	}

	public View getHeldView() {
		return mHeldView;
	}

	public static final Creator<Issue> CREATOR = new Creator<Issue>() {
		@Override
		public Issue createFromParcel(Parcel in) {
			return new Issue(in);
		}

		@Override
		public Issue[] newArray(int size) {
			return new Issue[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flag is set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(number);
		dest.writeString(image);
		dest.writeString(link);
		dest.writeString(desc);
		dest.writeString(datePublished);
		dest.writeString(dateStr);
		// Presence byte, matched by the null check in Issue(Parcel).
		if (purchased == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(purchased);
		}
		dest.writeByte((byte) (addedToCart ? 0x01 : 0x00));
	}

	// Methods
	// ----------------------------------------------------------------------------------------
	public static void adjustList(Context mContext, Publication publication,
			ArrayList<? extends Issue> list, Boolean purchased) {

		// count only serves to upsert the publication once, just before the first purchased issue;
		// a list with no purchased issues writes nothing to the publication table.
		int count = 0;
		for (Issue issue : list) {

			// A non-null purchased overrides each issue's own value before it is tested; passing
			// null keeps what the server sent.
			if (purchased != null) {
				issue.setPurchased(purchased ? 1 : 0);
			}

			if (issue.isPurchased()) {
				
				if (++count == 1) {
					PublicationCacheProvider.insertOrUpdate(mContext,
							publication);
				}
				// Purchased issues go into the issue cache under the given publication's id.
				IssueCacheProvider.insertOrUpdate(mContext,
						publication.getId(), issue);

				// The entry found for this issue, or null when the lookup gives none, is attached
				// below; a found entry is first passed to DownloadsHandler.updateEntry.
				DownloadEntry downloadEntry = DownloadCacheProvider
						.selectByIssueId(mContext, issue.getId());
				if (downloadEntry != null) {
					DownloadsHandler.updateEntry(mContext, downloadEntry);
				}
				issue.setDownloadEntry(downloadEntry);
			} else {
				// Only unpurchased issues get their cart status set; purchased ones keep whatever
				// addedToCart they already had.
				issue.setAddedToCart(CartCacheProvider.isAddedToCart(mContext,
						issue.getId()));
			}
		}
	}
}
