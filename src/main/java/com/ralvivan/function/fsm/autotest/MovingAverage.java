/*
 * Keeps two independent running averages, A and B, each over a window of num samples held in a
 * list used as a ring buffer; the two share no state except through reset, which empties both
 * windows at once.
 */
package com.ralvivan.function.fsm.autotest;

import java.util.ArrayList;

public class MovingAverage {

    /**
     * Per instance and created by the constructor, so each instance keeps its own lists.
     */
    public ArrayList<Double> samplesB;

    public ArrayList<Double> samplesA;

    /**
     * Samples seen minus one; -1 means the window has not yet been padded with num zeros.
     */
    public int indexB = -1;
    public int indexA = -1;

    public MovingAverage() {
        samplesB = new ArrayList<>();
        samplesA = new ArrayList<>();
    }

    /**
     * num must be positive and stay the same until reset, because the window is sized once, on the
     * first call. Example with num 3: the values 2 then 4 give [2,0,0] → 2.0 and [2,4,0] → 3.0;
     * after 6, the value 8 overwrites slot 0, giving [8,4,6] → 6.0.
     */
    public double averageA(int num, Double val) {//num为平均点数，val为需要计算的值
        double  sum = 0.0;
        if (indexA == -1) {
            for (int i = 0; i < num; i++) {
                samplesA.add(i,0.0);
            }
        }
        indexA++;

        int cindex = indexA % num;

        samplesA.set(cindex, val);
        for (int i = 0; i < num; i++) {
            sum += samplesA.get(i);
            String msg = "加和----------->" +  sum;
        }

        double average;
        // Until the window is full, the sum is divided by the samples seen so far, so the padding
        // zeros don't pull the average down; the result is rounded to two decimals.
        if(indexA < num){
            average = (double) sum/(indexA+1);
            average = (double)Math.round(average*100)/100;
        }else{
            average = (double) sum/num;
            average = (double)Math.round(average*100)/100;
        }
        return average;
    }

     /**
      * Clears this instance's lists, and the next call refills num zeros.
      */
     public void reset(){
        samplesB.clear();
        samplesA.clear();
        indexB = -1;
        indexA = -1;
     }

    /**
     * Same algorithm as averageA, on samplesB and indexB.
     */
    public double averageB(int num, Double val) {//num为平均点数，val为需要计算的值
        double  sum = 0.0;
        if (indexB == -1) {
            for (int i = 0; i < num; i++) {
                samplesB.add(i,0.0);
            }
        }
        indexB++;

        int cindex = indexB % num;

        samplesB.set(cindex, val);
        for (int i = 0; i < num; i++) {
            sum += samplesB.get(i);
            String msg = "加和----------->" +  sum;
        }

        double average;
        if(indexB < num){
            average = (double) sum/(indexB+1);
            average = (double)Math.round(average*100)/100;
        }else{
            average = (double) sum/num;
            average = (double)Math.round(average*100)/100;
        }
        return average;
    }

}
