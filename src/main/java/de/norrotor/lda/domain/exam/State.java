package de.norrotor.lda.domain.exam;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.norrotor.lda.context.service.parser.deserializer.exam.DateDeserializer;

import java.io.Serializable;
import java.util.Date;

/**
 * State represents a state within the domain model.
 */
public class State
   implements Serializable
{
   /**
    * serialVersionUID is the generated version number
    */
   private static final long serialVersionUID = -5229010427195202572L;

   /**
    * created specifies the date which represents the time of creation
    */
   private Date created;

   /**
    * flags specifies the flags of exam
    */
   private Flags flags;

   /**
    * id specifies the id of exam
    */
   private String id;

   /**
    * owner specifies the owner of exam
    */
   private String owner;

   /**
    * updated specifies the date which represents the time of last update
    */
   private Date updated;

   /**
    * @see de.norrotor.lda.domain.exam.State#created
    */
   @JsonDeserialize(using = DateDeserializer.class)
   public void setCreated(final Date _created)
   {
      // created and updated alone are read through DateDeserializer; id, owner and flags use
      // Jackson's default handling.
      this.created = _created;
   }

   /**
    * @see de.norrotor.lda.domain.exam.State#updated
    */
   @JsonDeserialize(using = DateDeserializer.class)
   public void setUpdated(final Date _updated)
   {
      // Getters name no serializer, so reading written JSON back relies on DateDeserializer
      // accepting Jackson's default Date output.
      this.updated = _updated;
   }

   /**
    * @see de.norrotor.lda.domain.exam.State#created
    */
   public Date getCreated()
   {
      // Returns the stored Date itself, not a copy, so changing it changes this State; the same
      // holds for getUpdated.
      return this.created;
   }

   /**
    * @see de.norrotor.lda.domain.exam.State#flags
    */
   public Flags getFlags()
   {
      return this.flags;
   }

   /**
    * @see de.norrotor.lda.domain.exam.State#id
    */
   public String getId()
   {
      return this.id;
   }

   /**
    * @see de.norrotor.lda.domain.exam.State#owner
    */
   public String getOwner()
   {
      return this.owner;
   }

   /**
    * @see de.norrotor.lda.domain.exam.State#updated
    */
   public Date getUpdated()
   {
      return this.updated;
   }

   /**
    * @see de.norrotor.lda.domain.exam.State#flags
    */
   public void setFlags(final Flags _flags)
   {
      // Needs no annotation: Jackson fills Flags through its own setters, each already naming
      // SwitchDeserializer.
      this.flags = _flags;
   }

   /**
    * @see de.norrotor.lda.domain.exam.State#id
    */
   public void setId(final String _id)
   {
      this.id = _id;
   }

   /**
    * @see de.norrotor.lda.domain.exam.State#owner
    */
   public void setOwner(final String _owner)
   {
      this.owner = _owner;
   }
}
