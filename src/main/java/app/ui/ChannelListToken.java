/*
 * Gson type token that captures the generic type List<Channel>, so a JSON array can be
 * deserialized into a list of channels.
 */
package app.ui;

import com.dorridex.tv.Channel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class ChannelListToken extends TypeToken<List<Channel>> {}
