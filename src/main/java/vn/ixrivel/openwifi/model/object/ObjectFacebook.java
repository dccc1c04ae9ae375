/*
 * Holds the id, name and image address of a Facebook profile, and is passed between screens as a
 * serializable intent extra.
 */
package vn.ixrivel.openwifi.model.object;

/**
 * The Facebook profile of the user who shares a network.
 */
public class ObjectFacebook extends BaseObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Each field starts as "", so a getter returns null only after a null is set.
	 */
	String facebookId = "", name = "", srcImage = "";

	public ObjectFacebook() {
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSrcImage() {
		return srcImage;
	}

	public void setSrcImage(String srcImage) {
		this.srcImage = srcImage;
	}
}
