/*
 * Supplies the fixed facts that Graylog shows and checks for this plugin: an id, name, author,
 * link, version, description, the lowest Graylog version it needs and the server capabilities it
 * requires.
 */
package org.zennoren.cybanetix.plugin;

import java.net.URI;
import java.util.Collections;
import java.util.Set;

import org.graylog2.plugin.PluginMetaData;
import org.graylog2.plugin.ServerStatus;
import org.graylog2.plugin.Version;

public class CybanetixPluginMetaData implements PluginMetaData {
    @Override
    public String getUniqueId() {
        // The id is the fully qualified name of the plugin class, so renaming or moving
        // CybanetixPlugin changes the id.
        return CybanetixPlugin.class.getCanonicalName();
    }

    @Override
    public String getName() {
        return "Cybanetix Cloud Plugin";
    }

    @Override
    public String getAuthor() {
        return "Zennoren";
    }

    @Override
    public URI getURL() {
        return URI.create("https://www.zennoren.org/");
    }

    @Override
    public Version getVersion() {
        return new Version(1, 0, 0);
    }

    @Override
    public String getDescription() {
        return "Cloud inputs, message enrichment, close-then-delete retention and the CTC threat indicator lookup";
    }

    @Override
    public Version getRequiredVersion() {
        return new Version(4, 3, 0);
    }

    @Override
    public Set<ServerStatus.Capability> getRequiredCapabilities() {
        // An empty set means the plugin needs no particular server capability.
        return Collections.emptySet();
    }
}
