package com.tang.project.bean.request;

/**
 * The help image of one instruction type.
 */
public class HelpRequestBean extends UserRequestBean {

    private String instructionType;

    public String getInstructionType() {
        return instructionType;
    }

    public void setInstructionType(String instructionType) {
        this.instructionType = instructionType;
    }
}
