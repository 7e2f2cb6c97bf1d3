package studio.valnenia.furaffinitybrowser.v2.util;

/**
 * Kinds of feed item, content ratings and profile galleries.
 */
public class Const {

    public enum Type {
        IMAGE, AUDIO, STORY, TEXT, SHOUT, JOURNAL
    }

    public enum Rating {
        GENERAL, MATURE, ADULT
    }

    public enum GalleryType {
        GALLERY, SCRAPS, FAVOURITES
    }
}
