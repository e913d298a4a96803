package com.wellerix.navigator.client.auth;

import com.wellerix.navigator.client.Pair;

import java.util.List;
import java.util.Map;

/**
 * Implementations add their credentials by changing the passed query list and header map in place;
 * the method returns nothing.
 */
public interface Authentication {
    /**
     * Apply authentication settings to the current request
     *
     * @param queryParams The query parameters for the request
     * @param headerParams The header parameters for the request
     */
   void applyToParams(List<Pair> queryParams, Map<String, String> headerParams);


   
   
   
}
