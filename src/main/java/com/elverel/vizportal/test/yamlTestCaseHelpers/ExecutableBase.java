package com.elverel.vizportal.test.yamlTestCaseHelpers;

import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Base for YAML-defined test items: holds names and tags and decides, from the global config,
 * whether an item is included or excluded.
 */
public abstract class ExecutableBase implements IExecutable {
    public String name;
    // Fullname should always represent the parent-chain of names.  E.g.: ExampleFolder:TestGroupIbelongTo:MyTestCaseIsHere
    public String fullName;
    public TestGroup parent;

    public String description;
    public String comment;
    public String id;
    public String owner;
    public String priority;

    private final Set<String> m_tags = new HashSet<String>();
    private final Map<String, String> m_featureTags = new HashMap<String, String>();

    public Set<String> getTags() {
        return m_tags;
    }
    public Map<String, String> getFeatureTags() {
        return m_featureTags;
    }

    /**
     * fullName must already be set: it is always added as a tag first, and null is added
     * otherwise.
     */
    public void setTags(String commaSeparatedTags) {
        // Put the tag equal to the name of the full test group in the tag list.
        m_tags.add(getFullName());

        if(commaSeparatedTags != null) {
            // Adjacent commas yield no empty entries here, e.g. "a,,b" gives two tags.
            String[] tagsArray = StringUtils.split(commaSeparatedTags, ',');
            for (String tag : tagsArray) {
                // We need to trim each tag because manually written yaml files could have extra spaces due to need to wrap
                //      the tags for readability.
                tag = tag.trim();

                if (tag.contains("=")) {
                    String[] tagParts = StringUtils.splitPreserveAllTokens(tag, '=');
                    String key = tagParts[0].trim();
                    String value = tagParts[1].trim();

                    // The keys id, owner and priority, in any case, set fields; other keys become
                    // feature tags. A repeated key keeps its last value.
                    if (key.compareToIgnoreCase("id") == 0) {
                        id = value;
                    } else if (key.compareToIgnoreCase("owner") == 0) {
                        owner = value;
                    } else if (key.compareToIgnoreCase("priority") == 0) {
                        priority = value;
                    } else {
                        m_featureTags.put(key, value);
                    }
                } else {
                    m_tags.add(tag);
                }
            }
        }
    }


    /**
     * Only the first feature tag, in HashMap order, whose key is in the config with non-blank
     * values on both sides decides the result; with none, this returns true. Example: config
     * browser=chrome passes browser=Chrome and rejects browser=firefox.
     */
    public boolean matchesIncludeFeatureTagsMap(){
        Map<String, String> yamlIncludeFeatureTagsMap = VizportalApiLibConfig.getInstance().getYamlIncludeFeatureTagsMap();

        // If feature tag map is empty, then return true since it is a no-op when there are no tags to include
        if (yamlIncludeFeatureTagsMap == null || yamlIncludeFeatureTagsMap.size() == 0) {
            return true;
        }

        for (Map.Entry<String, String> tagEntry : m_featureTags.entrySet()) {
            String configTagValue = yamlIncludeFeatureTagsMap.get(tagEntry.getKey());

            if (!StringUtils.isBlank(configTagValue) && !StringUtils.isBlank(tagEntry.getValue())) {

                // Return true when the provided key exist in test case and the tag value matches (ignoring case)
                return ((configTagValue.compareToIgnoreCase(tagEntry.getValue()) == 0));
            }
        }
        return true;
    }

    /**
     * Same rule as the include check, but defaults to false when no tag key matches the config.
     */
    public boolean matchesExcludeFeatureTagsMap(){
        Map<String, String> yamlExcludeFeatureTagsMap = VizportalApiLibConfig.getInstance().getYamlExcludeFeatureTagsMap();

        // If exclude feature tag map is empty, then return false since there are no tags to exclude
        if (yamlExcludeFeatureTagsMap == null || yamlExcludeFeatureTagsMap.size() == 0) {
            return false;
        }

        for (Map.Entry<String, String> tagEntry : m_featureTags.entrySet()) {
            String configTagValue = yamlExcludeFeatureTagsMap.get(tagEntry.getKey());

            if (!StringUtils.isBlank(configTagValue) && !StringUtils.isBlank(tagEntry.getValue())) {
                // Return true when the provided key exist in test case and the tag value matches (ignoring case)
                return ((configTagValue.compareToIgnoreCase(tagEntry.getValue()) == 0));
            }
        }
        return false;
    }

    public boolean matchesIncludeTagFilters() {
        Pattern yamlIncludeTagsRegex = VizportalApiLibConfig.getInstance().getYamlIncludeRegex();

        // If set of regexes is empty, then return true since it is a no-op when there are no tags to include
        if (yamlIncludeTagsRegex == null) {
            return true;
        }

        // Check if any of the provided tags match the regex
        for (String tag : m_tags) {
            Matcher m = yamlIncludeTagsRegex.matcher(tag);
            if (m.find()) {
                return true;
            }
        }
        // No tag matches the regex so return false
        return false;
    }

    public boolean matchesExcludeTagFilters() {
        Pattern yamlExcludeTagsRegex = VizportalApiLibConfig.getInstance().getYamlExcludeRegex();

        // If set of regexes is empty, then return false since there are no tags to exclude
        if (yamlExcludeTagsRegex == null) {
            return false;
        }

        // Check if any of the provided tags match the regex.  For excludes we are doing the opposite
        //      of what we are doing for includes in that if we find any tag that matches, we will
        //      return true, which will indicate we should not include the file since a tag matched
        //      that we are trying to exclude
        for (String tag : m_tags) {
            Matcher m = yamlExcludeTagsRegex.matcher(tag);
            if (m.find()) {
                return true;
            }
        }
        // No tag matches the regex so return false since we don't have any tag that we are trying
        //      to exclude
        return false;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    /**
     * Example: parent full name "Folder:Group" and name "Case" give "Folder:Group:Case"; the
     * parent's fullName must be built first. A null parent fails the instanceof test.
     */
    protected String buildFullName() {
        String result = name;

        // Prefix the name with the parent's full name when there is a parent TestGroup
        if (getParent()  instanceof TestGroup) {
            TestGroup parent = getParent();
            result = parent.getFullName() + ":" + result;
        }

        return result;
    }

    @Override
    public TestGroup getParent() {
        return parent;
    }
}
