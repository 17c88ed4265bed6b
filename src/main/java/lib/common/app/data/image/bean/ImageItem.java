package lib.common.app.data.image.bean;

import java.io.Serializable;

/**
 * One image of a pick list: its address, whether it is chosen, its 1-based choice number
 * (0 when not chosen) and its index in the list.
 */
public class ImageItem implements Serializable {

    /**
     * Fixed so serialized items still read back after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    public String url;
    public boolean selected;
    public int number;
    public int index;
}
