/*
 * Holds the text metadata of one media item: url, title, artist, album and album URI. Every field
 * starts as an empty string, and each setter turns null into one, so values written through the
 * setters never read back as null.
 */
package com.ixtavik.cbox.module;

public class MediaModel implements Cloneable {
	public String url="";
	public String title="";
	public String artist="";
	public String album="";
	public String albumUri="";

	/**
	 * A shallow copy is enough because every field is an immutable String.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getAlbum() {
		return album;
	}

	public String getAlbumUri() {
		return albumUri;
	}

	public String getArtist() {
		return artist;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setAlbum(String album) {
		if (album == null) {
			this.album = "";
		} else {
			this.album = album;
		}
	}

	public void setAlbumUri(String albumUri) {
		if (albumUri == null) {
			this.albumUri = "";
		} else {
			this.albumUri = albumUri;
		}

	}

	public void setArtist(String artist) {
		if (artist == null) {
			this.artist = "";
		} else {
			this.artist = artist;
		}

	}

	public void setTitle(String title) {
		if (title == null) {
			this.title = "";
		} else {
			this.title = title;
		}
	}

	public void setUrl(String url) {
		if (url == null) {
			this.url = "";
		} else {
			this.url = url;
		}

	}

	/**
	 * Labels url as uri and albumUri as albumiconuri in the output.
	 */
	@Override
	public String toString() {
		return "MediaModel{" +
				"uri='" + url + '\'' +
				", title='" + title + '\'' +
				", artist='" + artist + '\'' +
				", album='" + album + '\'' +
				", albumiconuri='" + albumUri + '\'' +
				'}';
	}
}
