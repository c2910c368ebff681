/*
 * Holds one slider entry: an id, a title, a Pic value and a link. The only constructor takes all
 * four, so each instance starts fully set, and the setters change values later.
 */
package Models;

public class Slider {
    String Pic;
    String Title;
    String Link;
    int SliderID;

    /**
     * The parameters are ordered SliderID, Title, Pic, Link, which is not the order the fields are
     * declared in.
     */
    public Slider(int SliderID, String Title, String Pic, String Link) {
        this.SliderID = SliderID;
        this.Title = Title;
        this.Pic = Pic;
        this.Link = Link;
    }

    public int getSliderID() {
        return SliderID;
    }

    public void setSliderID(int sliderID) {
        SliderID = sliderID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }
}
