/*
 * Callbacks that receive labels, connection points, test state and a final score from detection.
 */
package com.renmerix.ar;

public interface DetectHandler{
    public void setLabels(String labels,int[] states);
    public void setConnects(int[] p1,int[] p2,int indexNum,int[] centPoints);
    void setTestState(String sname,int itestState);
    void completeTest(float aiScore);
}
