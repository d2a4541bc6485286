/*
 * Static clinical calculators. Most methods take raw lab or patient values, convert units where
 * needed, apply one formula or score, and return either a result rounded through Round or a text
 * message. The units table maps short test codes to label, pattern and unit strings, and
 * getListForTest reads it. Sex is passed as an int code, 0 for male and 1 for female as the
 * comments state. Some methods test for 0 and others for 1, so any other value falls to different
 * branches. TIMIScoreUA leaves its message in the shared static msg field, and each call
 * overwrites it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MedCalc {

   /**
    * Holds the last message produced by TIMIScoreUA. It is shared by every caller and replaced on
    * each call; TIMIScoreSTEMI and CHADS2 use their own local msg instead.
    */
   public static String msg = "";
   /**
    * Maps a test code to a three-string list in a fixed order: display label, a pattern of 9s with
    * an optional decimal point, and unit text. The static block fills it once and getListForTest
    * reads it.
    */
   public static HashMap<String, List<String>> units = new HashMap<String, List<String>>();

   static {
      // Every entry below uses the same order. The keys for creatinine clearance and sodium
      // deficit are "crclearance" and "na-deficit", not the local variable names.
      List<String> ca = new ArrayList<String>();
      ca.add("Calcium");
      ca.add("99.99");
      ca.add("mmol/L");
      units.put("ca", ca);

      List<String> alb = new ArrayList<String>();
      alb.add("Albumine");
      alb.add("99");
      alb.add("g/L");
      units.put("alb", alb);

      List<String> chol = new ArrayList<String>();
      chol.add("Cholesterol");
      chol.add("99.99");
      chol.add("mmol/L");
      units.put("chol", chol);

      List<String> trig = new ArrayList<String>();
      trig.add("Triglyceride");
      trig.add("99.9");
      trig.add("mmol/L");
      units.put("trig", trig);

      List<String> glu = new ArrayList<String>();
      glu.add("Glycemie");
      glu.add("99.9");
      glu.add("mmol/L");
      units.put("glu", glu);

      List<String> hct = new ArrayList<String>();
      hct.add("Hematocrite");
      hct.add("99");
      hct.add("fraction de GR");
      units.put("hct", hct);

      List<String> hgb = new ArrayList<String>();
      hgb.add("Hemoglobine");
      hgb.add("999");
      hgb.add("mmol/L");
      units.put("hgb", hgb);

      List<String> na = new ArrayList<String>();
      na.add("Sodium");
      na.add("999");
      na.add("mmol/L");
      units.put("na", na);

      List<String> k = new ArrayList<String>();
      k.add("Potassium");
      k.add("9.9");
      k.add("mmol/L");
      units.put("k", k);

      List<String> cl = new ArrayList<String>();
      cl.add("Chlore");
      cl.add("999");
      cl.add("mmol/L");
      units.put("cl", cl);

      List<String> hco3 = new ArrayList<String>();
      hco3.add("Bicarbonate");
      hco3.add("99.9");
      hco3.add("mmol/L");
      units.put("hco3", hco3);

      List<String> bun = new ArrayList<String>();
      bun.add("Uree");
      bun.add("999.9");
      bun.add("mmol/L");
      units.put("bun", bun);

      List<String> cr = new ArrayList<String>();
      cr.add("Creatinine");
      cr.add("99");
      cr.add("µmol/L");
      units.put("cr", cr);

      List<String> wt = new ArrayList<String>();
      wt.add("Poids (kg)");
      wt.add("999");
      wt.add("kg");
      units.put("wt", wt);

      List<String> ht = new ArrayList<String>();
      ht.add("Taille (cm)");
      ht.add("999");
      ht.add("cm");
      units.put("ht", ht);

      List<String> crcl = new ArrayList<String>();
      crcl.add("Clearance de la creatinine");
      crcl.add("99.9");
      crcl.add("mL/m");
      units.put("crclearance", crcl);

      List<String> bili = new ArrayList<String>();
      bili.add("Bilirubine");
      bili.add("999.9");
      bili.add("µmol/L");
      units.put("bili", bili);

      List<String> nadef = new ArrayList<String>();
      nadef.add("Deficit en Na");
      nadef.add("999");
      nadef.add("mmol/L");
      units.put("na-deficit", nadef);

      List<String> osm = new ArrayList<String>();
      osm.add("Osmolalite");
      osm.add("999.9");
      osm.add("mmoI/kg");
      units.put("osm", osm);

      List<String> pa02 = new ArrayList<String>();
      pa02.add("PA-O2");
      pa02.add("999");
      pa02.add("kPa");
      units.put("pa02", pa02);

      List<String> bsa = new ArrayList<String>();
      bsa.add("bsa");
      bsa.add("9.99");
      bsa.add("m2");
      units.put("bsa", bsa);

      List<String> bmi = new ArrayList<String>();
      bmi.add("bmi");
      bmi.add("99");
      // BMI carries an empty unit string rather than null, so callers reading index 2 still get a
      // String.
      bmi.add("");
      units.put("bmi", bmi);
   }

   /**
    * Rounds to 0 to 3 decimal places by scaling, rounding the float product with Math.round, and
    * dividing back. For example, 3.14159 at 2 places gives 314.159, then 314, then 3.14. A null
    * input, or any other places value, returns null. Because the work is done in float and
    * Math.round(float) returns an int, NaN becomes 0 and magnitudes beyond the int range are
    * clamped.
    */
   public static Double Round(Number d, int places) {
      if (d == null) {
         return null;
      }
      Double ret = null;
      if (places == 0) {
         ret = new Double(Math.round(d.floatValue() * (float) 1) / 1.0);
      }
      if (places == 1) {
         ret = new Double(Math.round(d.floatValue() * (float) 10) / 10.0);
      }
      if (places == 2) {
         ret = new Double(Math.round(d.floatValue() * (float) 100) / 100.0);
      }
      if (places == 3) {
         ret = new Double(Math.round(d.floatValue() * (float) 1000) / 1000.0);
      }
      return ret;
   }

   /**
    * Returns the table entry for a test code, or null when the code is not a key.
    */
   public static List<String> getListForTest(String test) {
      return units.get(test);
   }

   /**
    * Works in scaled units: ca times 4 and both albumin values times 0.1. It adds 0.8 times the
    * albumin difference and divides by 4 again. For example, ca 2.0, alb1 40 and alb2 30 give (8 +
    * 0.8) / 4 = 2.2.
    */
   public static Double HypoCaAlb(double ca, double alb1, double alb2) {
      double ca_conv = 4.0;
      double alb_conv = 0.1;
      ca = ca * ca_conv;
      alb1 = alb1 * alb_conv;
      alb2 = alb2 * alb_conv;
      double value = (ca + .8 * (alb1 - alb2)) / ca_conv;
      return Round(new Double(value), 1);
   }

   /**
    * Height in cm is turned into metres before squaring. For example, 70 kg and 175 cm give 70 /
    * 3.0625 = 22.857, rounded to 22.9.
    */
   public static Double BMI(double wt, double ht) {
      double wt_conv = 1.0;
      double ht_conv = .01;
      wt = wt * wt_conv;
      ht = ht * ht_conv;
      double value = wt / Math.pow(ht, 2);
      return Round(new Double(value), 1);
   }

   /**
    * Gives the same quotient as BMI but from boxed floats and without rounding. It returns null
    * unless both values are present, weight is above 5 and height (in cm, divided by 100 here) is
    * above 75.
    */
   public static Double IMC(Float weight, Float height) {
      Double result = null;
      if (weight != null && height != null) {
         if (weight > 5 && height > 75) {
            result = (double) weight / (Math.pow(height / 100.0F, 2));
         }
      }
      return result;
   }

   /**
    * Du Bois body surface area from height in cm and weight in kg, rounded to one decimal place.
    */
   public static Double BodySurfArea(double wt, double ht) {
      double value = .007184 * Math.pow(ht, .725) * Math.pow(wt, .425);
      return Round(new Double(value), 1);
   }

   /**
    * Under age 14 the pediatric formula is used and sex is ignored. Otherwise the adult formula
    * applies sex-specific coefficients. For a male of 70 kg and 175 cm: 1.10 × 70 − 128 × (70 /
    * 175)² = 77 − 20.48 = 56.5.
    */
   public static Double poidsMaigre(int sex, int age, double wt, int ht) {
      // Pediatric formula (kg - cm)
      if (age < 14) {
         double value = 3.8 * (.0215 * Math.pow(wt, 0.6469) * Math.pow(ht, 0.7236));
         return Round(new Double(value), 1);
      }
      // Adults
      // Male = 0, Female = 1
      double[] s;
      // Any sex value other than 0 takes the female coefficients.
      if (sex == 0) {
         s = new double[] { 1.10, 128 };
      } else {
         s = new double[] { 1.07, 148 };
      }
      double value = s[0] * wt - s[1] * Math.pow(wt / ht, 2);
      return Round(new Double(value), 1);
   }

   /**
    * For example, 140 − 104 − 24 gives 12.0.
    */
   public static Double AnionGap(double na, double cl, double hco3) {
      Double value = new Double(na - cl - hco3);
      value = Round(value, 1);
      return value;
   }

   // Fractional excretion of sodium from serum (s) and urine (u) values
   public static Double FENA(double na_s, double na_u, double cr_s, double cr_u) {
      // Result is a percentage. For example, serum Na 140, urine Na 20, serum Cr 100 and urine Cr
      // 10000 give 200000 / 1400000 = 0.14. A zero denominator yields infinity or NaN instead of
      // an exception.
      double value = (100.0 * na_u * cr_s) / (na_s * cr_u);
      return Round(new Double(value), 2);
   }

   // Alveolar-arterial O2 gradient
   public static Double AaGrad(double pa02, double pac02, double fi02, double atm) {
      // fi02 is a percentage, and the 6.27 water-vapour term matches pressures in kPa. For
      // example, fi02 21, atm 101.3, pac02 5.3 and pa02 12 give 19.956 − 6.625 − 12 = 1.33.
      double h20 = 6.27;
      double value = (fi02 / 100.0) * (atm - h20) - (pac02 / 0.8) - pa02;
      return Round(new Double(value), 2);
   }

   // Serum osmolality = 2 * (Na + K) + BUN / 2.8 + Glu / 18.0
   // BUN and glucose are given in mmol/L and converted to mg/dL
   public static Double SerumOsm(double na, double k, double bun, double glu) {
      // Each factor is applied and then divided back out by 2.8 and 18.0, so the BUN and glucose
      // terms stay close to the mmol/L inputs. For example, Na 140, K 4, BUN 5 and glucose 5 give
      // 288 + 5.002 + 5.005 = 298.0.
      double bun_conv = 2.801120448179272;
      double glu_conv = 18.01801801801802;
      bun = bun * bun_conv;
      glu = glu * glu_conv;
      double value = (2.0 * (na + k)) + (bun / 2.8) + (glu / 18.0);
      return Round(new Double(value), 1);
   }

   /*
    * Basal Energy Requirement 1) (sexe 0) 66.5 + (13.75 x weight) + (5.003 x height) - (6.775 x age) 2) (otherwise)
    * 655.1 + (9.563 x weight) + (1.850 x height) - (4.676 x age)
    */
   // kg cm y/o
   public static Double BasalEnergy(int sexe, double wt, double ht, double age) {
      double ht_conv = 1.0;
      double wt_conv = 1.0;
      wt = wt * wt_conv;
      ht = ht * ht_conv;
      double value = 0.0;
      // Only sexe 0 uses the first coefficient set. For 70 kg, 175 cm and age 40 it gives 66.5 +
      // 962.5 + 875.525 − 271 = 1633.5.
      if (sexe == 0) {
         value = 66.5 + (13.75 * wt) + (5.003 * ht) - (6.775 * age);
      } else {
         value = 655.1 + (9.563 * wt) + (1.850 * ht) - (4.676 * age);
      }
      return Round(new Double(value), 1);
   }

   // MDRD Formula for GFR
   // Male = 0, Female = 1
   public static Double MDRD(int sexe, int ageInt, boolean isBlack, int crInt) {
      double age = Math.pow(ageInt, -0.203);
      double cr = Math.pow((double) crInt / 88.4, -1.154);
      double race = 1.0;
      double sex = 1.0;
      if (isBlack) {
         race = 1.210;
      }
      if (sexe == 1) {
         sex = .742;
      }
      double value = 3.1 * cr * age * sex * race * 60;
      return Round(new Double(value), 0);
   }

   // Mean arterial pressure = diastolic + (systolic - diastolic) / 3
   public static Double MAP(int sbp, int dbp) {
      // Weights diastolic two thirds and systolic one third. For example, 120/80 gives 53.333 + 40
      // = 93.3.
      double value = (2.0 / 3) * dbp + (1.0 / 3) * sbp;
      return Round(new Double(value), 1);
   }

   // Weight in kg
   public static Double BicarbDeficit(double wt, double hco3) {
      // For example, 70 kg and hco3 14 give 0.4 × 70 × 10 = 280.0.
      double wt_conv = 1.0;
      wt = wt * wt_conv;
      double value = (0.4 * wt * (24 - hco3));
      return Round(new Double(value), 1);
   }

   // Sodium in mmol/L, glucose in mmol/L converted to mg/dL
   public static Double CorrectedNa(int na, double glu) {
      // Integer arithmetic makes this factor exactly 1, so na is unchanged.
      int na_conv = (1140 * 1) / 1140;
      double glu_conv = 18.01801801801802;
      na = na * na_conv;
      glu = glu * glu_conv;
      // Adds 0.016 per mg/dL of glucose above 100. For example, Na 130 and glucose 30 mmol/L give
      // 540.54 mg/dL, then 130 + 7.05, rounded to 137.
      double value = na + 0.016 * (glu - 100);
      return Round(new Double(value), 0);
   }

   // LDL from total cholesterol, HDL and triglycerides
   public static Double LDL(double tc, double hdl, double trig) {
      double chol_conv = 1.0;
      double trig_conv = 1.0;
      tc = tc * chol_conv;
      hdl = hdl * chol_conv;
      trig = trig * trig_conv;
      // All three in mmol/L, the unit of the table above. For example, 5.2 - 1.3 - 1.7 / 2.2 = 3.1.
      double value = tc - hdl - trig / 2.2;
      return Round(new Double(value), 1);
   }

   // Male = 0, Female = 1
   public static Double SodiumDeficit(int sexe, double wt, double na_s, double na_nl) {
      double tbw;
      double wt_conv = 1.0;
      wt = wt * wt_conv;
      if (sexe == 1) {
         tbw = 0.5;
      } else {
         tbw = 0.6;
      }
      double value = tbw * wt * (na_s - na_nl);
      return Round(new Double(value), 1);
   }

   /**
    * Same water fraction as SodiumDeficit, scaled by the relative excess of na over na_pt. For
    * example, a male of 70 kg with na 160 and na_pt 140 gives 0.6 × 70 × 20 / 140 = 6.0.
    */
   public static Double WaterDeficit(int sexe, double wt, double na, double na_pt) {
      double tbw;
      double wt_conv = 1.0;
      wt = wt * wt_conv;
      if (sexe == 1) {
         tbw = 0.5;
      } else {
         tbw = 0.6;
      }
      double value = (tbw * wt * (na - na_pt)) / na_pt;
      return Round(new Double(value), 1);
   }

   /**
    * Gap between measured osmolality and twice the sum of na and k. For example, 290 − 2 × (30 +
    * 70) = 90.0.
    */
   public static Double StoolOsm(double na, double k, double osm) {
      double value = osm - (2.0 * (na + k));
      return Round(new Double(value), 1);
   }

   /**
    * Adds one point per true sign flag, so the score runs from 0 to 4, and a score of 4 takes the
    * last branch. Returns the probability range and the advice; the advice starts with ": " so it
    * can follow the range.
    */
   public static String[] StrepProbability(int age, boolean exudate, boolean tender, boolean fever, boolean cough) {
      String[] rep = { "", "" };
      double score = 0;
      if (exudate) {
         score += 1;
      }
      if (tender) {
         score += 1;
      }
      if (fever) {
         score += 1;
      }
      if (cough) {
         score += 1;
      }
      if (score == -1.0) {
         rep = new String[] { "1% - 2.5%", ": No further testing or antibiotics." };
      }
      if (score == 0.0) {
         rep = new String[] { "1% - 2.5%", ": No further testing or antibiotics." };
      }
      if (score == 1.0) {
         rep = new String[] { "5% - 10%", ": No further testing or antibiotics." };
      }
      if (score == 2.0) {
         rep = new String[] { "11% - 17%", ": Culture all, antibiotics only for positive culture results." };
      }
      if (score == 3.0) {
         rep = new String[] { "28% - 35%", ": Culture all, antibiotics only for positive culture results." };
      }
      if (score > 3.0) {
         rep = new String[] { "51% - 53%", ": Treat empirically with antibioitics and/or culture." };
      }
      return rep;
   }

   /**
    * Bilirubin and creatinine are converted by the factors 1/17.1 and 1/88.4. Those two values and
    * the INR are then floored at 1.0, so each logarithm is at least 0. The result is rounded to a
    * whole number.
    */
   public static Double MELD(double bili, double inr, double cr, boolean hdChecked) {
      double cr_conv = 0.011312217194570135;
      double bili_conv = 0.05847953216374269;
      bili = bili * bili_conv;
      cr = cr * cr_conv;
      bili = Math.max(bili, 1.0);
      inr = Math.max(inr, 1.0);
      cr = Math.max(cr, 1.0);
      double hd = 1.0;
      // When hdChecked is true, the creatinine term uses the fixed value 4.0. Otherwise the value
      // is recomputed below with the converted and floored creatinine.
      if (hdChecked) {
         hd = 1;
      } else {
         hd = 12;
      }
      double value = 10 * (0.378 * Math.log(bili) + 1.120 * Math.log(inr) + 0.957 * Math.log(4.0) + 0.643);
      value = Round(new Double(value), 0);
      if (hd == 12) {
         value = 10 * (0.378 * Math.log(bili) + 1.120 * Math.log(inr) + 0.957 * Math.log(cr) + 0.643);
         value = Round(new Double(value), 0);
      }
      return new Double(value);
   }

   // Male = 0, Female = 1
   public static Double CockcroftGault(int sexe, int age, double wt, double cr) {
      double sex = 1.0;
      if (sexe == 1) {
         sex = 0.85;
      }
      double value = ((0.0205 * sex * (140 - age) * wt) / cr) * 60;
      return Round(new Double(value), 0);
   }

   /**
    * Returns the total volume in litres and half of it, both rounded to whole numbers. For
    * example, 70 kg at 20 percent gives 5600 / 1000 = 5.6, rounded to 6.0, and half is 2.8,
    * rounded to 3.0.
    */
   public static Double[] Parkland(double wt, double percent) {
      Double[] ret = new Double[2];
      double wt_conv = 1.0;
      wt = wt * wt_conv;
      double value = (wt * percent * 4.0) / 1e3;
      double value2 = value / 2.0;
      ret[0] = Round(new Double(value), 0);
      ret[1] = Round(new Double(value2), 0);
      return ret;
   }

   public static String Winters(double hco3) {
      double value = (1.5 * hco3) + 8;
      // Rounds the expected value to a whole number before forming the ±2 range. For example, hco3
      // 12 gives 26, and the returned text is "24.0-28.0".
      value = Math.round(value * 1.0) / 1;
      double high = value + 2.0;
      double low = value - 2.0;
      String range = low + "-" + high;
      return range;
   }

   /**
    * One point per criterion gives a score of 0 to 7; scores 0 and 1 share the first message. The
    * message is stored in the static msg field before it is returned.
    */
   public static String TIMIScoreUA(int age, boolean rfs, boolean cad, boolean asa, boolean angina, boolean st, boolean poz) {
      double score = 0.0;
      if (age >= 65) {
         score += 1.0;
      }
      if (rfs) {
         score += 1.0;
      }
      if (cad) {
         score += 1.0;
      }
      if (asa) {
         score += 1.0;
      }
      if (angina) {
         score += 1.0;
      }
      if (st) {
         score += 1.0;
      }
      if (poz) {
         score += 1.0;
      }
      if (score <= 1.0) {
         msg = "5% risk at 14 days of: all-cause mortality, new or recurrent MI, or severe recurrent ischemia requiring urgent revascularization.";
      }
      if (score == 2.0) {
         msg = "8% risk at 14 days of: all-cause mortality, new or recurrent MI, or severe recurrent ischemia requiring urgent revascularization.";
      }
      if (score == 3.0) {
         msg = "13% risk at 14 days of: all-cause mortality, new or recurrent MI, or severe recurrent ischemia requiring urgent revascularization.";
      }
      if (score == 4.0) {
         msg = "20% risk at 14 days of: all-cause mortality, new or recurrent MI, or severe recurrent ischemia requiring urgent revascularization.";
      }
      if (score == 5.0) {
         msg = "26% risk at 14 days of: all-cause mortality, new or recurrent MI, or severe recurrent ischemia requiring urgent revascularization.";
      }
      if (score > 5.0) {
         msg = "41% risk at 14 days of: all-cause mortality, new or recurrent MI, or severe recurrent ischemia requiring urgent revascularization.";
      }
      return msg;
   }

   /**
    * Returns an empty string when age is 50 or less, because all scoring sits inside that test.
    * Age earns 3 points at 75 or older, 2 at 65 to 74, and none below that. All criteria together
    * reach at most 14 points, and any score above 8 shares the last message.
    */
   public static String TIMIScoreSTEMI(int age, boolean rfs, boolean bp, boolean hr, boolean killip, double wt, double ste, double time) {
      String msg = "";
      double score = 0.0;
      if (age > 50) {
         score = age >= 75 ? 3.0 : (age >= 65 ? 2.0 : 0.0);
         if (rfs) {
            score += 1.0;
         }
         if (bp) {
            score += 3.0;
         }
         if (hr) {
            score += 2.0;
         }
         if (killip) {
            score += 2.0;
         }
         if (wt > 90) {
            score += 1.0;
         }
         if (ste > 10) {
            score += 1.0;
         }
         if (time > 120) {
            score += 1.0;
         }
         double value = score;
         value = Round(Double.valueOf(value), 1);
         if (score == 0) {
            msg = "0.8% risk of all-cause mortality at 30 days.";
         }
         if (score == 1.0) {
            msg = "1.6% risk of all-cause mortality at 30 days.";
         }
         if (score == 2.0) {
            msg = "2.2% risk of all-cause mortality at 30 days.";
         }
         if (score == 3.0) {
            msg = "4.4% risk of all-cause mortality at 30 days.";
         }
         if (score == 4.0) {
            msg = "7.3% risk of all-cause mortality at 30 days.";
         }
         if (score == 5.0) {
            msg = "12.4% risk of all-cause mortality at 30 days.";
         }
         if (score == 6.0) {
            msg = "16.1% risk of all-cause mortality at 30 days.";
         }
         if (score == 7.0) {
            msg = "23.4% risk of all-cause mortality at 30 days.";
         }
         if (score == 8.0) {
            msg = "26.8% risk of all-cause mortality at 30 days.";
         }
         if (score > 8.0) {
            msg = "35.9% risk of all-cause mortality at 30 days.";
         }
      }
      return msg;
   }

   /**
    * Stroke counts 2 points, so the score runs from 0 to 6. Age counts only above 70, and scores 5
    * and 6 share the last message.
    */
   public static String CHADS2(int age, boolean chf, boolean htn, boolean dm, boolean stroke) {
      String msg = "";
      int score = 0;
      if (age > 70) {
         score += 1;
      }
      if (chf) {
         score += 1;
      }
      if (htn) {
         score += 1;
      }
      if (dm) {
         score += 1;
      }
      if (stroke) {
         score += 2;
      }
      if (score == 0) {
         msg = "Low risk of thromboembolic event. 0.49% risk of event per year if no coumadin.";
      }
      if (score == 1) {
         msg = "Intermediate risk of thromboembolic event. 1.5% risk of event per year if no coumadin.";
      }
      if (score == 2) {
         msg = "Intermediate risk of thromboembolic event. 2.5% risk of event per year if no coumadin.";
      }
      if (score == 3) {
         msg = "High risk of thromboembolic event. 5.3% risk of event per year if no coumadin.";
      }
      if (score == 4) {
         msg = "High risk of thromboembolic event. 6.0% risk of event per year if no coumadin.";
      }
      if (score > 4) {
         msg = "High risk of thromboembolic event. 6.9% risk of event per year if no coumadin.";
      }
      return msg;
   }

}
