/*
 * Hides or shows menu items by id, and does nothing when it was given a null menu.
 */
package com.music.free.musify.converter;

import android.view.Menu;

public class MenuController {

  private Menu menu;

  public MenuController(Menu menu) {
    this.menu = menu;
  }

  public void hideItem(int id) {
    if (menu != null) {
      menu.findItem(id).setVisible(false);
    }
  }

  public void showItem(int id) {
    if (menu != null) {
      menu.findItem(id).setVisible(true);
    }
  }
}
