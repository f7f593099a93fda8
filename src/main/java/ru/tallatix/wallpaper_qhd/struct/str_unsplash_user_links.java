/*
 * An empty Serializable type that holds no fields and no state.
 */
package ru.tallatix.wallpaper_qhd.struct;

import java.io.Serializable;

public class str_unsplash_user_links implements Serializable {
}
