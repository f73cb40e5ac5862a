/*
 * Parcelable data model for an audio item and its list of Course entries, filled either through
 * plain setters or a fluent builder. Each builder collects values and build() copies them into a
 * fresh instance through the no-arg constructor and setters. Both classes write and read their
 * fields to a Parcel in one fixed order, so each Parcel constructor must read exactly what its
 * writeToParcel writes. Course.CREATOR lets AudioInfo nest its courses as a typed list.
 */
package com.sollenex.general.audio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AudioInfo implements Parcelable {
    private long       audioId;
    private String     title;
    private String     description;
    private String     coverUrl;
    private List<Course> courses;

    /**
     * Reads in the same order writeToParcel writes: audioId, title, description, coverUrl,
     * courses; reordering either side shifts every later value into the wrong field.
     */
    protected AudioInfo(Parcel in) {
        audioId = in.readLong();
        title = in.readString();
        description = in.readString();
        coverUrl = in.readString();
        // Course.CREATOR rebuilds each nested course; a null list written by writeTypedList comes
        // back as null, not as an empty list.
        courses = in.createTypedArrayList(Course.CREATOR);
    }

    /**
     * Holds pending values until build(); any field never set stays 0 for audioId and null for the
     * rest.
     */
    public static final class AudioInfoBuilder {
        private long       audioId;
        private String     title;
        private String     description;
        private String     coverUrl;
        private List<Course> courses;

        public AudioInfoBuilder withAudioId(long val) {
            audioId = val;
            return this;
        }

        public AudioInfoBuilder withTitle(String val) {
            title = val;
            return this;
        }

        public AudioInfoBuilder withDescription(String val) {
            description = val;
            return this;
        }

        public AudioInfoBuilder withCoverUrl(String val) {
            coverUrl = val;
            return this;
        }

        /**
         * Keeps the caller's list itself, not a copy, so a later addCourse appends to that same
         * list.
         */
        public AudioInfoBuilder withCourses(List<Course> val) {
            courses = val;
            return this;
        }

        /**
         * Creates the list lazily on the first add, so a builder given no courses leaves courses
         * null rather than empty.
         */
        public AudioInfoBuilder addCourse(Course course) {
            if (this.courses == null) {
                this.courses = new ArrayList<>();
            }
            this.courses.add(course);
            return this;
        }

        /**
         * Each call returns a new AudioInfo but hands it the builder's list reference, so two
         * objects built from one builder share one course list and see each other's changes.
         */
        public AudioInfo build() {
            AudioInfo audioInfo = new AudioInfo();
            audioInfo.setCourses(courses);
            audioInfo.setCoverUrl(coverUrl);
            audioInfo.setDescription(description);
            audioInfo.setAudioId(audioId);
            audioInfo.setTitle(title);
            return audioInfo;
        }
    }

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public List<Course> getCourses() {
        return courses;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }

    /**
     * Used by Parcel and Intent extras to rebuild an AudioInfo; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return new AudioInfo(in);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract the Parcel constructor reads back; a new field must go in
     * at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(audioId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(coverUrl);
        dest.writeTypedList(courses);
    }

    /**
     * The no-arg constructor build() relies on; fields start as 0 and null.
     */
    public AudioInfo() {
    }

    /**
     * One course entry; its Parcel order is courseId, title, description, teacher, subject,
     * audioUrl, imageUrl, summary, duration.
     */
    public static class Course implements Parcelable {
        private long   courseId;
        private String title;
        private String description;
        private String teacher;
        private String subject;
        private String audioUrl;
        private String imageUrl;
        private String summary;
        private long   duration;

        public Course() {
        }

        /**
         * Must mirror writeToParcel exactly: a long, then seven strings, then a long.
         */
        protected Course(Parcel in) {
            courseId = in.readLong();
            title = in.readString();
            description = in.readString();
            teacher = in.readString();
            subject = in.readString();
            audioUrl = in.readString();
            imageUrl = in.readString();
            summary = in.readString();
            duration = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(courseId);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(teacher);
            dest.writeString(subject);

            dest.writeString(audioUrl);
            dest.writeString(imageUrl);
            dest.writeString(summary);
            dest.writeLong(duration);
        }

        /**
         * build() copies all nine fields into a new Course through its setters; any field not
         * given keeps 0 or null.
         */
        public static class CourseBuilder {
            private long   courseId;
            private String title;
            private String description;
            private String teacher;
            private String subject;
            private String audioUrl;
            private String imageUrl;
            private String summary;
            private long   duration;

            public CourseBuilder withCourseId(long val) {
                courseId = val;
                return this;
            }

            public CourseBuilder withTitle(String val) {
                title = val;
                return this;
            }

            public CourseBuilder withTeacher(String val) {
                teacher = val;
                return this;
            }

            public CourseBuilder withSubject(String val) {
                subject = val;
                return this;
            }

            public CourseBuilder withAudioUrl(String val) {
                audioUrl = val;
                return this;
            }

            public CourseBuilder withImageUrl(String val) {
                imageUrl = val;
                return this;
            }

            public CourseBuilder withSummary(String val) {
                summary = val;
                return this;
            }

            public CourseBuilder withDuration(long val) {
                duration = val;
                return this;
            }

            public Course build() {
                Course course = new Course();
                course.setImageUrl(imageUrl);
                course.setAudioUrl(audioUrl);
                course.setSubject(subject);
                course.setDescription(description);
                course.setCourseId(courseId);
                course.setTitle(title);
                course.setTeacher(teacher);
                course.setSummary(summary);
                course.setDuration(duration);
                return course;
            }
        }

        public long getCourseId() {
            return courseId;
        }

        public void setCourseId(long courseId) {
            this.courseId = courseId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Also used by AudioInfo, through createTypedArrayList, to rebuild its nested course list.
         */
        public static final Creator<Course> CREATOR = new Creator<Course>() {
            @Override
            public Course createFromParcel(Parcel in) {
                return new Course(in);
            }

            @Override
            public Course[] newArray(int size) {
                return new Course[size];
            }
        };
    }
}
