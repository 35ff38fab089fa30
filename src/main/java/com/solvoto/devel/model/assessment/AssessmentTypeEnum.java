package com.solvoto.devel.model.assessment;

/**
 * Kind of an assessment, compared by id with AssessmentConfigSummaryModel.getAssessmentTypeId().
 * Only a CERTIFICATION with a certificate offers the certificate download.
 */
public enum AssessmentTypeEnum {

    CERTIFICATION(2);

    private int id;

    AssessmentTypeEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
