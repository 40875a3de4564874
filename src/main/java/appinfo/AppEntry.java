package appinfo;

/**
 * An entry of the add page's cached app list; the page keeps maps of them but fills none yet.
 */
public class AppEntry {
}
