/*
 * Holds the data of one Groups row: its id, parent id, the two name variants and the Pic value.
 * Groups_Adapter appends Pic to a thumbnail URL. There are getters and setters and no validation.
 */
package Models;

public class Group {
    int GroupID;
    int ParentID;
    String Name;
    String Pic;
    String Name_Ar;

    public Group() {
    }

    /**
     * The parameter order is Name, Pic, Name_Ar, which differs from the column order of the Groups
     * table (Name, Name_Ar, Pic). Code that builds a Group from a cursor must follow this order.
     */
    public Group(int GroupID, int ParentID, String Name, String Pic,String Name_Ar) {
        this.GroupID = GroupID;
        this.ParentID = ParentID;
        this.Name = Name;
        this.Pic = Pic;
        this.Name_Ar=Name_Ar;
    }

    public int getGroupID() {
        return GroupID;
    }

    public void setGroupID(int groupID) {
        this.GroupID = groupID;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        this.ParentID = parentID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        this.Pic = pic;
    }

    public String getName_Ar() {
        return Name_Ar;
    }

    public void setName_Ar(String name_Ar) {
        Name_Ar = name_Ar;
    }
}
