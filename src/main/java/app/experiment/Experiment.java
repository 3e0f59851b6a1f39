package app.experiment;

import com.google.firebase.abt.AbtException;

import java.util.Map;

import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;

/**
 * One experiment that the app takes part in: its id and the variant this user is in.
 */
public class Experiment {
  static final String EXPERIMENT_ID_KEY = "experimentId";
  static final String VARIANT_ID_KEY = "variantId";

  private final String experimentId;
  private final String variantId;

  private Experiment(String experimentId, String variantId) {
    this.experimentId = experimentId;
    this.variantId = variantId;
  }

  /**
   * Builds an experiment from its map form; both the experiment id and the variant id are needed.
   */
  static Experiment fromMap(Map<String, String> map) throws AbtException {
    String experimentId = map.get(EXPERIMENT_ID_KEY);
    String variantId = map.get(VARIANT_ID_KEY);
    if (experimentId == null || variantId == null) {
      throw new AbtException("The experiment map lacks "
          + (experimentId == null ? EXPERIMENT_ID_KEY : VARIANT_ID_KEY) + ": " + map);
    }
    return new Experiment(experimentId, variantId);
  }

  String getExperimentId() {
    return experimentId;
  }

  /**
   * The user property that tells analytics this user is in the experiment's variant.
   */
  ConditionalUserProperty toConditionalUserProperty(String origin) {
    ConditionalUserProperty property = new ConditionalUserProperty();
    property.origin = origin;
    property.name = experimentId;
    property.value = variantId;
    return property;
  }
}
