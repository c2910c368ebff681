/*
 * Holds one Items row with the same fields as the Items table. It has only the default
 * constructor, so every value is set through its setters. The adapters choose between Title and
 * Title_Ar with the myLang preference. The File value names the archive to download:
 * DownloadFileFromUrl fetches it into filesDir/Islamic/<ItemID>/, unzips it there, then deletes
 * it.
 */
package Models;

public class Item {

    int ItemID;
    int GroupID;
    String Title;
    String Text;
    String Pic;
    /**
     * Latitude and Longitude are strings, matching the text columns, so any caller that needs
     * numbers must parse them.
     */
    String Latitude;
    String Longitude;
    /**
     * This must be just a file name. The download URL ends with it, and the unzip and delete steps
     * rebuild the archive's local path from it.
     */
    String File;
    String Audio;

    String Title_Ar;
    String Text_Ar;

    public int getItemID() {
        return ItemID;
    }

    public void setItemID(int itemID) {
        ItemID = itemID;
    }

    public int getGroupID() {
        return GroupID;
    }

    public void setGroupID(int groupID) {
        GroupID = groupID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getFile() {
        return File;
    }

    public void setFile(String file) {
        File = file;
    }

    public String getAudio() {
        return Audio;
    }

    public void setAudio(String audio) {
        Audio = audio;
    }

    public String getTitle_Ar() {
        return Title_Ar;
    }

    public void setTitle_Ar(String title_Ar) {
        Title_Ar = title_Ar;
    }

    public String getText_Ar() {
        return Text_Ar;
    }

    public void setText_Ar(String text_Ar) {
        Text_Ar = text_Ar;
    }
}
