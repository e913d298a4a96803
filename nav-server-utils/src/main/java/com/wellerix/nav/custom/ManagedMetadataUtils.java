package com.wellerix.nav.custom;

import com.wellerix.nav.core.model.custom.CustomProperty;

/**
 * Helpers for managed metadata (custom properties).
 */
public class ManagedMetadataUtils {

  /** The Solr field of a custom property: "namespace.name". */
  public static String getSolrFieldName(CustomProperty property) {
    // Same "namespace.name" form as the registry keys, so messages name the key callers used.
    return property.getNamespace() + "." + property.getName();
  }
}
