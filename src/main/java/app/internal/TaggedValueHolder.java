package app.internal;

/**
 * View holder shared by several layouts: four view slots and the tag of the layout they come
 * from (18: fragment_search, 19: item_bookshelf_feed). The config-holder use keeps its value in
 * {@link #configData}.
 */
public class TaggedValueHolder {
    public final Object firstSlot;
    public final Object secondSlot;
    public final Object thirdSlot;
    public final Object fourthSlot;
    public final int tag;
    public Object configData;

    public TaggedValueHolder(Object first, Object second, Object third, Object fourth, int tag) {
        this.firstSlot = first;
        this.secondSlot = second;
        this.thirdSlot = third;
        this.fourthSlot = fourth;
        this.tag = tag;
    }
}
