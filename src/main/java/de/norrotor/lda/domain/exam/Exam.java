package de.norrotor.lda.domain.exam;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.norrotor.lda.context.service.parser.deserializer.exam.StateDeserializer;

import java.io.Serializable;

/**
 * Exam represents a course of examination within the domain model.
 */
public class Exam
   implements Serializable
{
   /**
    * serialVersionUID is the generated version number
    */
   private static final long serialVersionUID = 6226279498460289467L;

   /**
    * state specifies the state of exam
    */
   private Object state;

   /**
    * @see de.norrotor.lda.domain.exam.Exam#state
    */
   public Object getState()
   {
      return this.state;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Exam#state
    */
   @JsonDeserialize(using = StateDeserializer.class)
   public void setState(final Object _state)
   {
      // Declared Object, so whatever StateDeserializer returns is stored unchecked; callers must
      // test its runtime type before casting, and Java serialization needs it Serializable.
      this.state = _state;
   }
}
