// Stand-in for the game engine: it keeps the proxy and options it is given and, once initialised,
// gives a plain view in place of the engine's rendering surface. It runs no game.
package layaair.game.Market;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private final Context mContext;
    private IPluginRuntimeProxy mProxy;
    private final Map<String, String> mOptions = new HashMap<>();
    private View mView;
    private boolean mResumed;

    public GameEngine(Context context) {
        mContext = context;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        mProxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        mOptions.put(key, value);
    }

    @Override
    public void game_plugin_init(int threadMode) {
        mView = new View(mContext);
    }

    @Override
    public View game_plugin_get_view() {
        return mView;
    }

    @Override
    public void game_plugin_onResume() {
        mResumed = true;
    }

    @Override
    public void game_plugin_onPause() {
        mResumed = false;
    }

    public IPluginRuntimeProxy getRuntimeProxy() {
        return mProxy;
    }

    public String getOption(String key) {
        return mOptions.get(key);
    }

    public boolean isResumed() {
        return mResumed;
    }
}
