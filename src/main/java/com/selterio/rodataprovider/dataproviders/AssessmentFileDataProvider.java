/*
 * Reads a JSON asset, named from a file id, into a list of AssessmentInfo models. It keeps the
 * last list read in a static field that getAssessments returns. The constructor fixes the asset
 * name, and readAssessmentFileFromAssets must run before getAssessments returns anything but an
 * empty list.
 */
package com.selterio.rodataprovider.dataproviders;

import android.content.Context;

import com.selterio.rodataprovider.data.models.AssessmentInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the assessments of the app from assets/assessment_&lt;id&gt;.json:
 * {"assessments":[{assessmentId, packageId, assessmentDescription, assessmentInstructions,
 * assessmentDuration, assessmentTotalQuestions, questions:[{questionId, questionText, options:[..],
 * answer (index of the right option)}]}]}.
 */
public class AssessmentFileDataProvider {

    /**
     * Shared by all instances: each read replaces it, so it holds the result of the most recent
     * read, whichever file id that read used.
     */
    private static ArrayList<AssessmentInfo> sAssessments = new ArrayList<AssessmentInfo>();
    private final String mFileName;

    public AssessmentFileDataProvider(Context iContext, String iFileId) {
        // For example, id "7" gives "assessment_7.json".
        mFileName = "assessment_" + iFileId + ".json";
    }

    /**
     * @return the assessments last read
     */
    public static ArrayList<AssessmentInfo> getAssessments() {
        return sAssessments;
    }

    public ArrayList<AssessmentInfo> readAssessmentFileFromAssets(Context iContext) {
        ArrayList<AssessmentInfo> assessments = new ArrayList<AssessmentInfo>();
        try {
            InputStream stream = iContext.getAssets().open(mFileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the asset in 8 KB chunks until read reports no more bytes.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            stream.close();
            JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray("assessments");
            for (int i = 0; i < array.length(); i++) {
                assessments.add(new AssessmentInfo(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // Any failure (missing asset, bad JSON, bad row) is only logged, and the assessments
            // parsed before it are kept in the result.
            android.util.Log.w("AssessmentFileDataProvider", mFileName + ": " + e);
        }
        // Set even after a failure, so a failed read leaves the shared list empty or partial
        // rather than the previous one.
        sAssessments = assessments;
        return assessments;
    }
}
