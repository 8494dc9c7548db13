/*
 * Plain holder for one phone contact entry: a display name, an id, a number and an int column
 * index, with getters, setters and a multi-line toString.
 */
package com.selrador.sdk.model;

public class PhoneContactsBean {
    private int nameFieldColumnIndex;
    private String contact;
    private String ContactId;
    private String PhoneNumber;

    @Override
    public String toString() {
        return "PhoneContactsBean{" +
                "nameFieldColumnIndex=" + nameFieldColumnIndex + '\n' +
                ", contact='" + contact + '\n' +
                ", ContactId='" + ContactId + '\n' +
                ", PhoneNumber='" + PhoneNumber + '\n' +
                '}';
    }

    public int getNameFieldColumnIndex() {
        return nameFieldColumnIndex;
    }

    public void setNameFieldColumnIndex(int nameFieldColumnIndex) {
        this.nameFieldColumnIndex = nameFieldColumnIndex;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContactId() {
        return ContactId;
    }

    /**
     * The parameter name differs from the field only in case, so the plain assignment reaches the
     * field without this.
     */
    public void setContactId(String contactId) {
        ContactId = contactId;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }
}
