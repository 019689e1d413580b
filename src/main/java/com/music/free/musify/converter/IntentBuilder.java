/*
 * Builds an Intent fluently; every setter changes the one Intent held here, and build returns that
 * same object, so later setter calls still change it.
 */
package com.music.free.musify.converter;

import android.content.Context;
import android.content.Intent;

import com.music.free.musify.models.Model;

public class IntentBuilder {

  private Context context;
  private Intent intent;

  private IntentBuilder(Context context) {
    this.context = context;
    this.intent = new Intent();
  }

  public static IntentBuilder from(Context context) {
    return new IntentBuilder(context);
  }

  public IntentBuilder setTarget(Class<?> tClass) {
    intent.setClass(context, tClass);
    return this;
  }

  public IntentBuilder putBooleanExtra(String key, boolean value) {
    intent.putExtra(key, value);
    return this;
  }

  public IntentBuilder putLongExtra(String key, long value) {
    intent.putExtra(key, value);
    return this;
  }

  public IntentBuilder putModelExtra(Model model) {
    // The key is the model's runtime class name and the value its JSON, so a receiver can read it
    // back with JsonParser.parseModel for that class; a second model of the same class overwrites
    // the first.
    intent.putExtra(model.getClass().getName(), model.toJson());
    return this;
  }

  public Intent build() {
    return intent;
  }

}
