package app.ui;

import com.dorridex.tv.Channel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class ChannelListType extends TypeToken<List<? extends Channel>> {
}
