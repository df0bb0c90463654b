package game;

import unnamed.Messages;

/**
 * Font data shared through Constants: the system menu texts that the font is measured with.
 */
public interface FontDate {
    String[] SYSTEM_MENU_S = Messages.menuItems;
}
