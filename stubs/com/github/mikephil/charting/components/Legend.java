// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.Legend (library not
// served by the registry): on/off and a custom list of colour/label pairs.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;
    private int[] colors;
    private String[] labels;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCustom(int[] colors, String[] labels) {
        this.colors = colors;
        this.labels = labels;
    }

    public int[] getColors() {
        return colors;
    }

    public String[] getLabels() {
        return labels;
    }
}
