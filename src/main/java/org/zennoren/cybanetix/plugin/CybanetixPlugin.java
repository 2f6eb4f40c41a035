/*
 * Gives Graylog the plugin's metadata and one module. Each call returns a fresh object, and the
 * list from modules holds exactly that one module and cannot be changed.
 */
package org.zennoren.cybanetix.plugin;

import java.util.Collection;
import java.util.Collections;

import org.graylog2.plugin.Plugin;
import org.graylog2.plugin.PluginMetaData;
import org.graylog2.plugin.PluginModule;

/**
 * The plugin Graylog loads through META-INF/services/org.graylog2.plugin.Plugin.
 */
public class CybanetixPlugin implements Plugin {
    @Override
    public PluginMetaData metadata() {
        return new CybanetixPluginMetaData();
    }

    @Override
    public Collection<PluginModule> modules() {
        return Collections.<PluginModule>singletonList(new CybanetixPluginModule());
    }
}
