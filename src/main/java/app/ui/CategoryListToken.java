/*
 * Gson type token that captures the generic type List<? extends Category>, so a JSON array can be
 * deserialized into category objects.
 */
package app.ui;

import com.dorridex.tv.Category;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class CategoryListToken extends TypeToken<List<? extends Category>> {}
