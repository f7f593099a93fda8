/*
 * An empty Serializable type that carries no fields and no state.
 */
package ru.tallatix.wallpaper_qhd.struct;

import java.io.Serializable;

public class str_unsplash_location_position implements Serializable {
}
