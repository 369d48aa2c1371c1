package app.ui;

import com.dorridex.tv.Category;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class CategoryListType extends TypeToken<List<? extends Category>> {
}
