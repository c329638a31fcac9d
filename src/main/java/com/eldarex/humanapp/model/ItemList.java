/*
 * Plain bean for one listed person: display name, user id, photo string and a status flag, all
 * null until their setters run.
 */
package com.eldarex.humanapp.model;

/**
 * One row of the contact and colleague lists.
 */
public class ItemList {

    private String name;
    private String idUser;
    private String photo;
    /**
     * Boxed, so a row whose status was never set yields null rather than false.
     */
    private Boolean status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
