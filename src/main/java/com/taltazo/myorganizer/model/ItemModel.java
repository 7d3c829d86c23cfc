package com.taltazo.myorganizer.model;

/**
 * Class for the contents of an item
 * Label is not an id here since it is meant to be editable
 *
 */
public class ItemModel implements Comparable<ItemModel> {
    /**
     * mDirty starts false. Only setDirty changes it.
     */
    protected String mId;
    protected String mLabel;
    protected boolean mDirty;

    /**
     * init with an id
     *
     * @param id
     */
    public ItemModel(String id) {
        mId = id;
    }

    /**
     * init with an id and a label
     *
     * @param id
     * @param label
     */
    public ItemModel(String id, String label) {
        mId = id;
        mLabel = label;
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public boolean isDirty() {
        return mDirty;
    }

    public void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    @Override
    public int compareTo(ItemModel itemModel) {
        // Case-sensitive String order by label. Throws NullPointerException when either label is
        // null, as it is after the one-argument constructor.
        return mLabel.compareTo(itemModel.mLabel);
    }
}
