package com.yucheng.ycbtsdk;

import com.yucheng.ycbtsdk.bean.AIDataBean;
import com.yucheng.ycbtsdk.bean.HealthNormBean;
import com.yucheng.ycbtsdk.response.BleAIDiagnosisResponse;

import java.util.ArrayList;
import java.util.List;

import standin.Watch;

/**
 * Stand-in for the YC SDK's ECG analysis. It works on the ECG samples it was given (the SDK feeds
 * it while an ECG test streams, or the app through ecgRealWaveFiltering): the R peaks give the R-R
 * intervals, and those the heart rate and the HRV (SDNN). The diagnosis and the body indices are a
 * plain stand-in's derivations of those two.
 */
public class AITools {

    private static final AITools INSTANCE = new AITools();

    private final List<Integer> samples = new ArrayList<>();

    public static AITools getInstance() {
        return INSTANCE;
    }

    public void init() {
        samples.clear();
    }

    /** Takes ECG bytes (16-bit little-endian samples), keeps the samples and gives them smoothed. */
    public List<Integer> ecgRealWaveFiltering(byte[] bytes) {
        List<Integer> raw = new ArrayList<>();
        for (int i = 0; i + 1 < bytes.length; i += 2) {
            raw.add((short) ((bytes[i] & 0xff) | (bytes[i + 1] << 8)) + 0);
        }
        samples.addAll(raw);
        return smooth(raw);
    }

    public int getHeart() {
        List<Float> rr = rrIntervals();
        if (rr.isEmpty()) {
            return 0;
        }
        float sum = 0;
        for (float r : rr) {
            sum += r;
        }
        return Math.round(60000f * rr.size() / sum);
    }

    public int getHRV() {
        List<Float> rr = rrIntervals();
        if (rr.size() < 2) {
            return 0;
        }
        float mean = 0;
        for (float r : rr) {
            mean += r / rr.size();
        }
        float var = 0;
        for (float r : rr) {
            var += (r - mean) * (r - mean) / rr.size();
        }
        return Math.round((float) Math.sqrt(var));
    }

    /** Answers later with a diagnosis of the samples, or null when they hold fewer than two beats. */
    public void getAIDiagnosisResult(final BleAIDiagnosisResponse response) {
        Watch.later(100, () -> {
            List<Float> rr = rrIntervals();
            if (rr.isEmpty()) {
                response.onAIDiagnosisResponse(null);
                return;
            }
            int heart = getHeart();
            AIDataBean bean = new AIDataBean();
            bean.heart = (short) heart;
            bean.is_atrial_fibrillation = getHRV() > 100;
            // stand-in QRS types: 1 normal, 2 slow, 3 fast, 14 too noisy to read (under 3 beats)
            bean.qrstype = rr.size() < 2 ? 14 : heart < 60 ? 2 : heart > 100 ? 3 : 1;
            response.onAIDiagnosisResponse(bean);
        });
    }

    public HealthNormBean getHealthNorm() {
        HealthNormBean bean = new HealthNormBean();
        int heart = getHeart();
        int hrv = getHRV();
        if (heart > 0 && hrv > 0) {
            bean.flag = 0;
            bean.hrvNorm = Math.min(100f, hrv);
            bean.pressure = Math.max(0f, 100f - hrv);
            bean.heavyLoad = Math.min(100f, heart * 100f / 180f);
            bean.body = (bean.hrvNorm + 100f - bean.heavyLoad) / 2f;
            bean.sympatheticParasympathetic = heart / (float) hrv;
            bean.respiratoryRate = Math.round(heart / 4f);
        }
        return bean;
    }

    /** Takes samples streamed from the watch during an ECG test. */
    void feed(List<Float> data) {
        for (Float value : data) {
            samples.add(Math.round(value));
        }
    }

    /** The R-R intervals (ms) between the R peaks: local maxima above 60 % of the highest sample. */
    List<Float> rrIntervals() {
        List<Float> rr = new ArrayList<>();
        int max = Integer.MIN_VALUE;
        for (int s : samples) {
            max = Math.max(max, s);
        }
        if (max <= 0) {
            return rr;
        }
        int rate = sampleRate();
        int last = -1;
        for (int i = 1; i + 1 < samples.size(); i++) {
            int s = samples.get(i);
            if (s > 0.6f * max && s >= samples.get(i - 1) && s > samples.get(i + 1)) {
                if (last >= 0) {
                    rr.add((i - last) * 1000f / rate);
                }
                last = i;
            }
        }
        return rr;
    }

    /** The connected watch's ECG sample rate (Hz), 250 unless the watch says otherwise. */
    static int sampleRate() {
        Watch watch = YCBTClient.connected();
        int rate = watch == null ? 0 : watch.data.getIntValue("ecgSampleRate");
        return rate > 0 ? rate : 250;
    }

    /** A three-point moving average. */
    static List<Integer> smooth(List<Integer> raw) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < raw.size(); i++) {
            int a = raw.get(Math.max(0, i - 1));
            int c = raw.get(Math.min(raw.size() - 1, i + 1));
            out.add(Math.round((a + raw.get(i) + c) / 3f));
        }
        return out;
    }
}
