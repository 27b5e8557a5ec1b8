/*
 * Holds one track's metadata and links in public fields whose strings start empty, so unassigned
 * values print as empty text rather than null.
 */
package unnamed;

public final class Mp3Track {
	public String engineName = "";
	public double duration;
	public int id;
	public String largeIconUrl = "";
	public String link = "";
	public String mediumIconUrl = "";
	public String name = "";
	public String number = "";
	public String singer = "";
	public String album = "";
	public String smallIconUrl = "";
	
	/**
	 * Labels the icon URLs with the short keys sIconUrl, mIconUrl and lIconUrl and prints size,
	 * declared below, between album and duration; e.g. a new track prints id=0, size=0 and
	 * duration=0.0 with every string empty.
	 */
	@Override
	public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Mp3Track [id=");
        stringBuilder.append(this.id);
        stringBuilder.append(", sIconUrl=");
        stringBuilder.append(this.smallIconUrl);
        stringBuilder.append(", mIconUrl=");
        stringBuilder.append(this.mediumIconUrl);
        stringBuilder.append(", lIconUrl=");
        stringBuilder.append(this.largeIconUrl);
        stringBuilder.append(", name=");
        stringBuilder.append(this.name);
        stringBuilder.append(", singer=");
        stringBuilder.append(this.singer);
        stringBuilder.append(", album=");
        stringBuilder.append(this.album);
        stringBuilder.append(", size=");
        stringBuilder.append(this.size);
        stringBuilder.append(", duration=");
        stringBuilder.append(this.duration);
        stringBuilder.append(", number=");
        stringBuilder.append(this.number);
        stringBuilder.append(", link=");
        stringBuilder.append(this.link);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
	
	public int size = 0;
}
