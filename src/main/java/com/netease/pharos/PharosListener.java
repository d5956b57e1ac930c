/*
 * A callback with one method for each of the probe's four kinds of answer, each given as a
 * JSONObject.
 */
package com.netease.pharos;

import org.json.JSONObject;

/**
 * Receives the Pharos network probe's answers, each as JSON.
 */
public interface PharosListener {
    void onResult(JSONObject jsonObject);

    void onPharosPolicy(JSONObject jsonObject);

    void onPharosQos(JSONObject jsonObject);

    void onPharosServer(JSONObject jsonObject);
}
