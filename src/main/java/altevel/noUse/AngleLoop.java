/*
 * Keeps a list of angle steps, each wrapped into 0 to 2PI before it is stored.
 */
package altevel.noUse;

import java.util.ArrayList;

import altevel.core.Util;

public class AngleLoop {

    private ArrayList<Float> alData = new ArrayList<Float>(10);

    public void add(float angleStep) {
        float rangeCheck = rangeCheck(angleStep);
        alData.add(rangeCheck);
    }

    public void remove(int index) {
        alData.remove(index);
    }

    public void remove(float f) {
        // The float is boxed to a Float, so this removes the first equal element, not an index.
        alData.remove(f);
    }

    public float getData(int index) {
        return alData.get(index);
    }

    private static float rangeCheck(float angleStep) {
        // Adds or subtracts one turn per recursive call until the value is in range: -PI/2 becomes
        // 3PI/2 and 5PI becomes PI.
        if (angleStep < 0.0f) angleStep = rangeCheck(angleStep + Util.PI2);
        else if (Util.PI2 <= angleStep) angleStep = rangeCheck(angleStep - Util.PI2);
        return angleStep;
    }

    @Override
    public void finalize() {
    }

}
