/*
 * Represents one genre with an id, a name and a song count, and can be passed through a Parcel.
 * writeToParcel and the Parcel constructor use the same field order: id, name, count.
 */
package com.ralbeza.mxaudioplayer.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class GenresList implements Parcelable{

	String name;
	int genres_ID,
		genres_count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGenres_ID() {
		return genres_ID;
	}

	public void setGenres_ID(int genres_ID) {
		this.genres_ID = genres_ID;
	}

	public int getGenres_count() {
		return genres_count;
	}

	public void setGenres_count(int genres_count) {
		this.genres_count = genres_count;
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes, or the fields shift.
	 */
	public GenresList(Parcel in) {
		this.genres_ID = in.readInt();
		this.name =  in.readString();
		this.genres_count = in.readInt(); 
	}
	
	/**
	 * Leaves genres_count at 0 until setGenres_count is called.
	 */
	public GenresList(int _id, String genres_name) {
		
		this.genres_ID = _id;
		this.name =  genres_name;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(genres_ID);
		parcel.writeString(name);
		parcel.writeInt(genres_count);
	}

	/**
	 * Android calls this to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<GenresList> CREATOR = new Creator<GenresList>() {

		@Override
		public GenresList createFromParcel(Parcel in) {
			return new GenresList(in);
		}

		@Override
		public GenresList[] newArray(int size) {
			return new GenresList[size];
		}

	};
}
